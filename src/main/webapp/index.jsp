<%@ taglib uri="urn:com.cj.ajax" prefix="ajax" %>
<html>
<head>
<title>AjaxUploadTag example</title>
<script type="text/javascript">
function checkForm(){ return document.forms['mP3UPloadForm'].INTERPRET.value != ''; }
function before(){ document.getElementById('state').innerHTML = 'beforeAction ran'; }
function after(){ document.getElementById('state').innerHTML += ', afterAction ran'; }
</script>
</head>
<body>
<p id="state"></p>
<ajax:upload name="mP3UPloadForm" onSubmit="checkForm" beforeAction="before" afterAction="after">
Name: <input type="text" name="INTERPRET"><br>
Upload: <input type="file" name="MP3FILE"><br>
<input type="submit">
</ajax:upload>
<ajax:upload action="index.jsp">
Upload: <input type="file" name="FILE"><br>
<input type="submit">
</ajax:upload>
</body>
</html>
