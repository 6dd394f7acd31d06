// Stand-in for the prompts framework's prompt panel: writes a text field per prompt; each change goes at once to the AJAX controller.
package com.ralnoro.prompts.components.webapp.visuals;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.prompts.components.webapp.visuals.model.DefaultPromptPropertiesPanelModel;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromptPropertiesPanel {

	private final DefaultPromptPropertiesPanelModel _model;

	private String _ajaxControllerUrl;

	private String _id;


	public PromptPropertiesPanel(DefaultPromptPropertiesPanelModel model) {
		_model = model;
	}

	/** Where the fields send their changes (see MethodInvocationServlet). */
	public void setAJAXControllerURL(String url) {
		_ajaxControllerUrl = url;
	}

	/** Prefix of the fields' ids and names. */
	public void setId(String id) {
		_id = id;
	}

	public void setActionProvider(HttpActionProvider actionProvider) {
	}

	/** See DefaultPromptPropertiesPanelModel.setValueText. */
	public void setValueText(String promptName, String text) {
		_model.setValueText(promptName, text);
	}

	/**
	 * The panel as HTML: a labelled text field per prompt. A change is posted to the AJAX controller
	 * with parameters panel (sessionKey, the session attribute that holds this panel), prompt and
	 * value; a refused value is shown in an alert.
	 */
	public String getHtml(String sessionKey) {
		StringBuilder html = new StringBuilder();
		html.append("<script type=\"text/javascript\">\n")
				.append("function stpPromptSend(url, panel, prompt, field) {\n")
				.append("  var x = new XMLHttpRequest();\n")
				.append("  x.open('POST', url, false);\n")
				.append("  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n")
				.append("  x.send('panel=' + panel + '&prompt=' + prompt + '&value=' + encodeURIComponent(field.value));\n")
				.append("  if (x.status != 204) { alert(x.responseText); }\n")
				.append("}\n")
				.append("</script>\n");
		html.append("<table id=\"").append(escape(_id)).append("\">\n");
		for (PromptDefinitionInterface prompt : _model.getPrompts()) {
			String field = _id + "_" + prompt.getPromptName();
			html.append("<tr><td><label for=\"").append(escape(field)).append("\">")
					.append(escape(prompt.getPromptLabel(_model.getLocale()))).append("</label></td>")
					.append("<td><input type=\"text\" id=\"").append(escape(field)).append("\" name=\"").append(escape(field))
					.append("\" value=\"").append(escape(_model.getValueText(prompt)))
					.append("\" onchange=\"stpPromptSend('").append(escape(_ajaxControllerUrl)).append("', '")
					.append(encode(sessionKey)).append("', '").append(encode(prompt.getPromptName()))
					.append("', this)\"/></td></tr>\n");
		}
		html.append("</table>\n");
		return html.toString();
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** URL-encoded text holds no quote, so it can stand in a JavaScript string. */
	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
