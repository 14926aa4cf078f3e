#!/usr/bin/env perl
# Stand-in for the CGI of the seed job "Content report" (a CGI task). It reads the form the UI posts when the
# task is started (iw_user, taskid, area_path, cgi_transition, the task variables such as report_type) and
# answers with an HTML form for the report. The form posts back to the UI's transition command
# (iw.teamsite.workflow.task.transition_task, relative to the page the UI served this answer at, /iw-cc/command/)
# with taskid, cgi_transition=true and the report as the transition comment; the UI then finishes the task.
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
    $form{$name} = $value unless exists $form{$name};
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

if (!length($form{taskid} || '')) {
    print "Status: 400 Bad Request\r\nContent-Type: text/plain\r\n\r\nNo task id was given.\n";
    exit 0;
}
my $type = length($form{report_type} || '') ? $form{report_type} : 'summary';
print "Content-Type: text/html; charset=UTF-8\r\n\r\n";
print "<html><head><title>Report</title></head><body>\n";
print "<h1>Report (", html($type), ") for task ", html($form{taskid}), "</h1>\n";
print "<p>Area: <span class=\"area\">", html($form{area_path}), "</span>; user: <span class=\"user\">",
    html($form{iw_user}), "</span></p>\n";
print "<form method=\"post\" action=\"iw.teamsite.workflow.task.transition_task\">\n";
print "<input type=\"hidden\" name=\"taskid\" value=\"", html($form{taskid}), "\"/>\n";
print "<input type=\"hidden\" name=\"cgi_transition\" value=\"true\"/>\n";
print "<p><label>Report <textarea name=\"comment\" rows=\"5\" cols=\"60\">", html(ucfirst($type)), " report: </textarea></label></p>\n";
print "<p><input type=\"submit\" value=\"Send the report\"/></p>\n</form>\n</body></html>\n";
