/*
 * Detects and rewrites JavaScript in onclick and onenter attributes that refers to the information
 * map viewer servlet or the selector servlet, so those URLs go through the proxy. The constructor
 * derives every match string once from the TransformTags: the viewer path, its URL-encoded
 * referringURI parameter, and two selector-call prefixes, one without and one with the remote
 * context name. needsJsRewrite tests an attribute set against these strings. rewriteJs picks one
 * of three private rewrites for a single value, testing the referringURI match before the selector
 * ones.
 */
package com.ralnoro.portlet.container.adapter.transform.rewriters.infomap;

import com.ralnoro.portlet.container.adapter.transform.TransformTags;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.xerces.xni.XMLAttributes;

public class InfoMapTagHelper
{

  private String _infoMapRelativePath;

  /**
   * Holds "referringURI=" plus the URL-encoded viewer path, because scripts carry that path as an
   * encoded query value; e.g. context "/app/" gives
   * "referringURI=%2Fapp%2FInformationMapViewerServlet".
   */
  private String _referringURIJavaScriptMatchTag;

  private static String SELECTOR_MENUBAR_TAG = "SelectorMenuBar_openExternalSelector('";

  /**
   * This is the selector call followed by the bare servlet name; _selectorRelativePath2 is the
   * same call with the remote context name placed before the servlet name.
   */
  private String _selectorRelativePath1;

  private String _selectorRelativePath2;

  private TransformTags _transformTags;

  public InfoMapTagHelper(TransformTags transformTags)
  {
    _transformTags = transformTags;

    _infoMapRelativePath = _transformTags.getRemoteContextName()
        + "InformationMapViewerServlet";

    _referringURIJavaScriptMatchTag = buildReferringURIJavaScriptMatchTag();

    _selectorRelativePath1 = SELECTOR_MENUBAR_TAG + "SelectorServlet";
    _selectorRelativePath2 = SELECTOR_MENUBAR_TAG
        + transformTags.getRemoteContextName() + "SelectorServlet";

  }

  public String getInfoMapRelativePath()
  {
    return _infoMapRelativePath;
  }

  public boolean needsJsRewrite(XMLAttributes attrs)
  {
    boolean retval = false;

    int index = attrs.getIndex("onclick");
    int index2 = attrs.getIndex("onenter");
    if (index > -1 || index2 > -1)
    {
      // When both attributes exist, only the onclick value is tested.
      String value = attrs.getValue(index > -1 ? index : index2);

      if (value.indexOf(_referringURIJavaScriptMatchTag) > -1
          || value.indexOf(_selectorRelativePath1) > -1
          || value.indexOf(_selectorRelativePath2) > -1)
      {
        retval = true;
      }
    }

    return retval;
  }

  public StringBuffer rewriteJs(String name, String value)
  {
    StringBuffer retval = new StringBuffer();

    if (value.indexOf(_referringURIJavaScriptMatchTag) > -1)
    {
      retval = rewriteReferringURITag(name, value);
    }
    else if (value.indexOf(_selectorRelativePath1) > -1
        || value.indexOf(_selectorRelativePath2) > -1)
    {
      // A value that begins with the call has no text to keep in front of it; otherwise the script
      // before the call is preserved.
      if (value.startsWith(SELECTOR_MENUBAR_TAG))
      {
        retval = rewriteSelectorTag1(name, value);
      }
      else
      {
        retval = rewriteSelectorTag2(name, value);
      }
    }
    else
    {
      retval.append(value);
    }

    return retval;
  }

  private StringBuffer rewriteReferringURITag(String name, String value)
  {
    StringBuffer retval = new StringBuffer();

    try
    {
      StringBuffer sb = new StringBuffer(_transformTags.getProxyUrl(_infoMapRelativePath));
      // URLEncoder escapes '$' and '\', so the encoded text holds no characters that replaceFirst
      // treats specially in a replacement; the match tag itself is read as a regular expression.
      String encoded = "referringURI=" + URLEncoder.encode(sb.toString(), "UTF-8");

      retval.append(value.replaceFirst(_referringURIJavaScriptMatchTag, encoded));

    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }

    return retval;
  }

  private StringBuffer rewriteSelectorTag1(String name, String value)
  {
    StringBuffer retval = new StringBuffer();
    // Everything after the opening quote, including the closing quote and any trailing script,
    // becomes the path; e.g. "SelectorMenuBar_openExternalSelector('SelectorServlet?a=1')" with
    // context "/app/" gives "/app/SelectorServlet?a=1')" before getProxyUrl.
    String relativePath = value.substring(SELECTOR_MENUBAR_TAG.length());

    // Hack, if no context is found then add default context for this proxy
    if (!relativePath.startsWith(_transformTags.getRemoteContextName()))
    {
      relativePath = _transformTags.getRemoteContextName() + relativePath;
    }

    retval.append(SELECTOR_MENUBAR_TAG).append(
        _transformTags.getProxyUrl(relativePath));

    return retval;
  }

  private StringBuffer rewriteSelectorTag2(String name, String value)
  {
    StringBuffer retval = new StringBuffer();

    int pos1 = value.indexOf(SELECTOR_MENUBAR_TAG);

    if (pos1 > -1)
    {
      // beforeUrl keeps the script up to and including the opening quote; url is the URL and
      // everything after it.
      int pos2 = pos1 + SELECTOR_MENUBAR_TAG.length();
      String beforeUrl = value.substring(0, pos2);
      String url = value.substring(pos2);

      // Hack, if no context is found then add default context for this proxy
      String contextUrl = null;
      if (!url.startsWith(_transformTags.getRemoteContextName()))
      {
        contextUrl = _transformTags.getRemoteContextName() + url;
      }
      else
      {
        contextUrl = url;
      }
      retval.append(beforeUrl).append(_transformTags.getProxyUrl(contextUrl));
    }
    else
    {
      retval.append(value);
    }

    return retval;
  }

  private String buildReferringURIJavaScriptMatchTag()
  {
    String retval = null;

    try
    {
      retval = "referringURI=" + URLEncoder.encode(_infoMapRelativePath, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }

    return retval;
  }

}
