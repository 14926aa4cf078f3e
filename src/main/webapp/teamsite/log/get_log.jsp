<%@ page contentType="text/plain; charset=UTF-8" session="false" %><%@ page import="java.io.InputStream,java.io.InputStreamReader,java.io.Reader,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.teamsite.log.GetLogContext" %><%
    // GetLogCommand: the log file's text (its tail beyond the read threshold), from the stream the
    // command opened; the page closes it.
    GetLogContext logCtx = (GetLogContext) ContextManager.getContextSetFromRequest(request).getContext(GetLogContext.class);
    InputStream in = logCtx.getLogInputStream();
    try {
        Reader reader = new InputStreamReader(in, "UTF-8");
        char[] buf = new char[8192];
        for (int n; (n = reader.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
    } finally {
        in.close();
    }
%>