<%-- Home page template of a generated web service war: links to the service list. --%>
<%@ page contentType="text/html" %>
<html>
<head><title>MelneTix Web Service</title></head>
<body>
<h2>MelneTix Web Service</h2>
<p><a href="webservice/">Services of this application</a></p>
</body>
</html>
