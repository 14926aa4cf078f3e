#!/bin/sh
# Stand-in for the content server's CGI wrapper: runs the CGI of this folder named by PATH_INFO
# ("/<cgi>"), handing on the environment and standard input.
dir="$(cd "$(dirname "$0")" && pwd)"
cgi="${PATH_INFO#/}"
case "$cgi" in
    ""|*/*|.*) cgi="" ;;
esac
if [ -z "$cgi" ] || [ ! -x "$dir/$cgi" ]; then
    printf 'Status: 404 Not Found\r\nContent-Type: text/plain\r\n\r\nNo such CGI: %s\n' "${PATH_INFO}"
    exit 0
fi
exec "$dir/$cgi"
