#!/usr/bin/env perl
# Stand-in for the workflow instantiator CGI. It reads the form the UI posts (iw_template_file,
# iw_template_name, iw_workarea, iw_branch, iw_file, iw_onsuccess_url, ...) and answers with an
# HTML page that lists the request and links on to iw_onsuccess_url. It starts no job: the
# stand-in content server runs inside the web application, out of reach of this process.
use strict;
use warnings;

my $body = '';
read(STDIN, $body, $ENV{CONTENT_LENGTH} || 0);
my %form;
foreach my $pair (split /&/, $body) {
    my ($name, $value) = split /=/, $pair, 2;
    foreach ($name, $value) {
        $_ = '' unless defined $_;
        tr/+/ /;
        s/%([0-9A-Fa-f]{2})/chr(hex($1))/ge;
    }
    push @{ $form{$name} }, $value;
}

sub html {
    my ($s) = @_;
    $s = '' unless defined $s;
    $s =~ s/&/&amp;/g;
    $s =~ s/</&lt;/g;
    $s =~ s/>/&gt;/g;
    $s =~ s/"/&quot;/g;
    return $s;
}
sub first { my $v = $form{ $_[0] }; return $v ? $v->[0] : ''; }

print "Content-Type: text/html; charset=UTF-8\r\n\r\n";
print "<html><head><title>New job</title></head><body>\n";
print "<h1>New job: ", html(first('iw_template_name')), "</h1>\n<table>\n";
foreach my $name (qw(iw_template_file iw_user iw_branch iw_workarea iw_areaowner iw_taskid iw_onsuccess_cgi_behavior)) {
    next unless exists $form{$name};
    print "<tr><th>", html($name), "</th><td>", html(first($name)), "</td></tr>\n";
}
foreach my $file (@{ $form{iw_file} || [] }) {
    print "<tr><th>iw_file</th><td>", html($file), "</td></tr>\n";
}
print "</table>\n<p>No job was started: jobs come from the stand-in server's seed data.</p>\n";
my $next = first('iw_onsuccess_url');
print "<p><a href=\"", html($next), "\">Continue</a></p>\n" if length $next;
print "</body></html>\n";
