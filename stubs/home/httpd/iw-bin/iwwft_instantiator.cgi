#!/usr/bin/env perl
# Stand-in for the workflow instantiator CGI. The content server stand-in runs inside the web application, so this
# program posts the form the UI sends it (iw_template_file, iw_workarea, iw_file, iw_onsuccess_url, session, ...)
# on to the stand-in's instantiator endpoint, /iw-cc/iwwft_instantiator on the host and port of this request, and
# answers with its answer: the template's form, which starts the job there and redirects to iw_onsuccess_url.
use strict;
use warnings;
use HTTP::Tiny;

my $body = '';
read(STDIN, $body, $ENV{CONTENT_LENGTH} || 0);
my $url = "http://$ENV{SERVER_NAME}:$ENV{SERVER_PORT}/iw-cc/iwwft_instantiator";
my $r = HTTP::Tiny->new(max_redirect => 0)->request('POST', $url,
    { headers => { 'content-type' => 'application/x-www-form-urlencoded' }, content => $body });
print "Status: $r->{status} $r->{reason}\r\n";
print "Location: $r->{headers}{location}\r\n" if $r->{headers}{location};
print "Content-Type: ", $r->{headers}{'content-type'} || 'text/plain', "\r\n\r\n", $r->{content};
