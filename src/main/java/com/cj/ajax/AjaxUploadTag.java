package com.cj.ajax;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Simple Tag to install AjaxUpload in a Page.
 *<p>
 * To define a AjaxUpload, use following code.<br>
 * After the onSubmit you can call a JavaScript that may submit the Form or not.<br>
 * By the return value True or False the submit is executed or not.<br><br>
 *
 * More general code to handle the Response from the Upload may say:<br>
 * <code>
 * &lt;ajax:upload name="mP3UPloadForm" action="/GetMP3FromTheWeb.do" onSubmit="checkForm"><br>
 * Name: &lt;input type="text" name="INTERPRET"> &lt;br><br>
 * Upload: &lt;input type="file" name="MP3FILE"> &lt;br><br>
 * &lt;input type="submit"> &lt;br><br>
 * &lt;/ajax:upload>
 * </code><br>
 * at your Server the two variables INTERPRET (or any other variable name and no existing file)
 * must be read from the&lt;input type="text" name="INTERPRET"> field and the file from &lt;input type="file" name="MP3FILE"><br>
 * The form is posted as multipart/form-data into a hidden iframe.
 */
public class AjaxUploadTag extends BodyTagSupport {
	//constants
	private static final String AJAXUPLOADTAG="jxpldtgcj2006";
	
	//store parameters
	private String name=null,action=null,onSubmit=null,beforeAction=null, afterAction=null;
	private String id=null;
	
	//temp for the body
	private String sBody=null;
	
	/**
	 * Set Name of the form, is this value <code>null</code> then the Form will not get a name
	 * @param val the form name or null
	 */
	public void setName(String val){name=val;}
	/**
	 * Get the Name of the form
	 * @return name or null
	 */
	public String getName(){return name;}
	
	/**
	 * Set the URL that will be called after the Upload. Null means the current one (Default)
	 * @param val Action-URL or null
	 */
	public void setAction(String val){action=val;}
	/**
	 * Get the Action-URL. 
	 * @return the URL or null if it the Default (null)
	 */
	public String getAction(){return action;}
	
	/**
	 * Set the onSubmitTag value (method Name). If the method returns true the form is send if false
	 * then nothing is send
	 * @param val the Method to Check the Submit, String
	 */
	public void setOnSubmit(String val){ onSubmit=val; }
	
	/**
	 * @return the Method to check the Submit, or null
	 */
	public String getOnSubmit(){ return onSubmit; }
	
	/**
	 * Set the method name that is called before the submit
	 * @param val the method name or null
	 */
	public void setBeforeAction(String val){ beforeAction=val;}
	/**
	 * Get the method-name (userdefined)
	 * @return method-name or <code>null</code>
	 */
	public String getBeforeAction(){ return beforeAction; }
	
	/**
	 * Set the method name that can be used after an submit is processed
	 * @param val the method name or null
	 */
	public void setAfterAction(String val){ afterAction=val;}
	/**
	 * Get the method-name (userdefined)
	 * @return method-name or <code>null</code>
	 */
	public String getAfterAction(){ return afterAction; }
	
	
	/**
	 * Do nothing, but get the Body
	 */
	public int doAfterBody() throws JspException{
		BodyContent body=getBodyContent();

		if (body==null) {
			sBody="";
		}else {
			sBody=body.getString();
			// The body is cleared so that it is not also written out as ordinary body content. It
			// is emitted only inside the generated form.
			body.clearBody();
		}	
      // The body is trimmed here and written unchanged inside the form in doEndTag. It is null
      // only if doAfterBody never ran.
      sBody=sBody.trim();
		        
		return SKIP_BODY;
	}
	
	public int doEndTag() throws JspException {
		//prepare a return string buffer
		StringBuffer txt=new StringBuffer("");
		Integer aktC;

		//if no ID get it
	    if (id == null) {
	      aktC=(Integer)pageContext.getAttribute(AJAXUPLOADTAG,PageContext.PAGE_SCOPE);
	      	if (aktC==null) aktC=new Integer(0);
	      	// Ids follow the prefix plus a page-scoped counter, so the first tag on a page gets
	      	// suffix 0, the second 1, and so on. This keeps the iframe, form and flag names of
	      	// several upload tags on one page apart.
	      	id=AJAXUPLOADTAG+"_"+aktC;
	      	// The counter is stored back incremented, so the next tag instance on this page gets a
	      	// new id.
	      	pageContext.setAttribute(AJAXUPLOADTAG,new Integer(aktC.intValue()+1),PageContext.PAGE_SCOPE);
	    } 		

	    if (afterAction!=null) {
			txt.append("<script language=\"JavaScript\" type=\"text/javascript\">\n");	    	
			txt.append(" var ");
			// This page-level flag must exist before the iframe onLoad reads it. The onLoad runs in
			// this page's window, where onSubmit sets it, so it is read there and not through parent.
			txt.append(id+"_v=0;\n");
			txt.append("</script>\n");
	    }
	    
	    //hidden iframe that the form is submitted to
	    //if we have an afterAction it is called when the iframe loads
		txt.append("<iframe name=\"");		
		txt.append(id+"_f\"");
		
		if (afterAction!=null) {
			txt.append(" onLoad=\"");
			// The iframe also fires onLoad when the page first renders. The flag is only above
			// zero after a submit, so afterAction runs only for loads that follow an upload.
			txt.append("if ("+id+"_v>0) {");//check if we are valid
			// The flag is reset to 0 after the call, so later iframe loads do not repeat the
			// afterAction until the next submit sets the flag again.
			txt.append(afterAction+"();"+id+"_v=0;");//call Method and set var to 0
			txt.append("}\"");
		}
		
		txt.append(" style=\"display:none\" width=\"0\" height=\"0\"></iframe>");
	    
		//the FORM
		txt.append("<form id=\""+id+"\"");
		//add optional form name if we have it
		if (this.name!=null){
			txt.append(" name=\"");
			txt.append(this.name);
			txt.append("\"");
		}
		//multipart upload by post
		txt.append(" method=\"post\" enctype=\"multipart/form-data\"");
		
		//add the action if we have it
		if (this.action!=null){
			txt.append(" action=\"");
			txt.append(this.action);	
			txt.append("\"");		
		}

		//add onSubmit and beforeAction
		if (onSubmit!=null || beforeAction!=null || afterAction!=null){
			txt.append(" onSubmit=\"");
			if (onSubmit!=null)
				txt.append("if ("+onSubmit+"()){");
			if (afterAction!=null)
				txt.append(id+"_v=1;");
			if (beforeAction!=null)
				txt.append(beforeAction+"();");
  	 		// The form is submitted from inside its own onSubmit handler, so it is posted only
  	 		// when the onSubmit check passes; the handler returns false so that the browser does
  	 		// not also post it by its own default submit.
  	 		txt.append("submit();");
			if (onSubmit!=null)
				txt.append("}");		
			txt.append("return false;\"");		
		}


		
		//add the target
	    txt.append(" target=\"");
	    // Posting to the hidden iframe keeps the response out of the main page. The target must
	    // match the iframe name written above.
	    txt.append(id+"_f\"");
	    
		//close form start tag
		txt.append(">");

		//insert Content/body		
		if (sBody!=null)
			txt.append(sBody);

		//close form tag
		txt.append("</form>");
		
		//write the string stuff
		try{
			pageContext.getOut().write(txt.toString());
		}catch(Exception e){
			// The cause of the write failure is not passed on, only this message.
			throw new JspException("AjaxUpload: could not write data");
		}
		
		//drop all vals
		dropData();
		
		return EVAL_PAGE;
	}
	
	public void release() {
		dropData();
	}//release
	
	/**
	 * Private Method to clear all vars.
	 */
	private void dropData(){
		// Tag handlers may be pooled and reused, so all attributes and the generated id are
		// cleared. Otherwise the next use would keep the old id and skip the counter.
		name=action=onSubmit=beforeAction=afterAction=id=null;
		sBody=null;
	}
}//AjaxUploadTag
