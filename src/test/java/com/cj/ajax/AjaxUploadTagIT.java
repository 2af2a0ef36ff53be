/*
 * Fetches the locally served example page and checks that it contains the exact markup written by
 * two upload tags. The first tag has handlers and gets id suffix 0 plus a flag script; the bare
 * tag gets suffix 1 and no flag.
 */
package com.cj.ajax;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

/**
 * Fetches the example page (src/main/webapp/index.jsp) that the jetty-maven-plugin serves
 * in pre-integration-test and checks what the two upload tags wrote.
 */
public class AjaxUploadTagIT {
	private static String page() throws Exception {
		try (InputStream in = new URL("http://localhost:8080/").openStream()) {
			// The "\\A" delimiter matches only at input start, so next() returns the whole body as
			// one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void tagWithHandlersWritesFlagIframeAndFormAroundBody() throws Exception {
		String p = page(), id = "jxpldtgcj2006_0";
		// The iframe's onLoad runs after() only once the submit handler has set the flag to 1,
		// then resets it.
		String expected = "<script language=\"JavaScript\" type=\"text/javascript\">\n var " + id + "_v=0;\n</script>\n"
				+ "<iframe name=\"" + id + "_f\" onLoad=\"if (" + id + "_v>0) {after();" + id + "_v=0;}\""
				+ " style=\"display:none\" width=\"0\" height=\"0\"></iframe>"
				+ "<form id=\"" + id + "\" name=\"mP3UPloadForm\" method=\"post\" enctype=\"multipart/form-data\""
				+ " onSubmit=\"if (checkForm()){" + id + "_v=1;before();submit();}return false;\" target=\"" + id + "_f\">"
				+ "Name: <input type=\"text\" name=\"INTERPRET\"><br>\n"
				+ "Upload: <input type=\"file\" name=\"MP3FILE\"><br>\n<input type=\"submit\"></form>";
		// Passing the page as the message shows the full body when the markup is missing.
		assertTrue(p, p.contains(expected));
	}

	@Test
	public void bareTagGetsNextIdAndNoHandlers() throws Exception {
		String p = page(), id = "jxpldtgcj2006_1";
		String expected = "<iframe name=\"" + id + "_f\" style=\"display:none\" width=\"0\" height=\"0\"></iframe>"
				+ "<form id=\"" + id + "\" method=\"post\" enctype=\"multipart/form-data\" action=\"index.jsp\""
				+ " target=\"" + id + "_f\">Upload: <input type=\"file\" name=\"FILE\"><br>\n<input type=\"submit\"></form>";
		assertTrue(p, p.contains(expected));
		// No "_v" name means no flag script and no handler attributes were written for this tag.
		assertFalse(p, p.contains(id + "_v"));
	}
}
