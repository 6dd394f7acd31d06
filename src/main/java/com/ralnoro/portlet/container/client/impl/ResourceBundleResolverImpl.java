/*
 * Resolves and caches one resource bundle per locale by searching properties files named after the
 * bundle name, from the most to the least specific locale. The portlet context is searched first
 * and the class path second, in the same path order. The bundle found is initialized with the
 * portlet name and info before it is cached.
 */
package com.ralnoro.portlet.container.client.impl;

import com.ralnoro.portlet.container.client.ResourceBundleResolver;
import com.ralnoro.portlet.container.oxm.PortletInfoType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.portlet.PortletContext;

public class ResourceBundleResolverImpl implements ResourceBundleResolver
{

  public ResourceBundleResolverImpl()
  {
    this._cache = new HashMap<String,ResourceBundle>();
  }

  @Override
  public void setBundleName(String bundleName)
  {
    this._bundleName = bundleName;    
  }

  @Override
  public ResourceBundle getResourceBundle(Locale locale, PortletContext ctx, 
      PortletInfoType portletInfoType, String portletName ) throws IOException
  {
    String lang = locale.getLanguage();
    String country = locale.getCountry();
    String variant = locale.getVariant();
    ResourceBundle retval = null;
    
    synchronized(this )
    {
      // The cache is keyed by the locale string alone and guarded by this object. Later calls for
      // the same locale therefore get the bundle initialized with the first caller's portlet name
      // and info.
      retval = this._cache.get(locale.toString());
      if( retval == null)
      {
       if( this._bundleName != null )
       {
         retval = findBundle(lang,country,variant,ctx);
       }
       else
       {
         // With no bundle name, a bundle with no file behind it is built instead.
         retval = new PortletResourceBundle(new ByteArrayInputStream(new String().getBytes()));
       }
       
       // A null result is not cached, so the search runs again on the next call for that locale.
       // The cast below holds because every bundle made here or in findBundle is a
       // PortletResourceBundle.
       if( retval != null )
       {
         ((PortletResourceBundle)retval).init(portletName,portletInfoType);
         this._cache.put(locale.toString(), retval);
       }
      }
    }
    return retval;
  }
  private ResourceBundle findBundle(String lang, String country, String variant, 
                                    PortletContext ctx) throws IOException
  {

    // For bundle name "msgs" and locale de_AT_V, the order is /msgs_de_AT_V.properties,
    // /msgs_de_AT.properties, /msgs_de.properties, /msgs.properties, /.properties,
    // /msgs_en.properties.
    List<String> paths = new ArrayList<String>();
    ResourceBundle retval = null;
    
    // Construct the search order for the resource bundle.
    
    // bundle_<language>_<country>_<variant>.properties, then bundle_<language>_<country> and
    // bundle_<language>: each longer path goes before the shorter ones.
    StringBuffer buf = new StringBuffer();
    buf.append(BASE_PATH).append(this._bundleName).append("_").append(lang);
    paths.add(buf.toString()+".properties");
    
    if( country != null )
    {
      buf.append("_").append(country);
      paths.add(0, buf.toString()+".properties");
    }
    
    if( variant != null )
    {
      buf.append("_").append(variant);
      paths.add(0, buf.toString()+".properties");
    }
    // bundle.properties
    buf = new StringBuffer();
    buf.append(BASE_PATH).append(this._bundleName).append(".properties");
    paths.add(buf.toString());
    
    // .properties
    buf = new StringBuffer();
    buf.append(BASE_PATH).append(".properties");
    paths.add(buf.toString());
    
    // bundle_en.properties
    buf = new StringBuffer();
    buf.append(BASE_PATH).append(this._bundleName).append("_");
    buf.append(Locale.ENGLISH.getLanguage()).append(".properties");
    paths.add(buf.toString());
    
    // Fetch the resource bundle using the portlet context.
    String pathToLoad = findPathUsingCtx(paths,ctx);
    if( pathToLoad != null )
    {
      retval = new PortletResourceBundle(ctx.getResourceAsStream(pathToLoad) );
    }
    
    // The class path is tried only when no listed path exists in the portlet context.
    if( retval == null )
    {
      // Try loading from the jar
      pathToLoad = findPathUsingClassLoader(paths);
      if( pathToLoad != null )
      {
        retval = new PortletResourceBundle(this.getClass().getResourceAsStream(pathToLoad));
      }
    }
    
    return retval;
  }
  
  private String findPathUsingCtx(List<String> paths, PortletContext ctx) throws IOException
  {
    String retval = null;
    Iterator<String> iter = paths.iterator();
    while( iter.hasNext())
    {
      String path = iter.next();
      if(ctx.getResource(path) != null)
      {
        retval = path;
        break;
      }
    }
    
    return retval;
  }
  
  private String findPathUsingClassLoader(List<String> paths) throws IOException
  {
    String retval = null;
    Iterator<String> iter = paths.iterator();
    while( iter.hasNext())
    {
      String path = iter.next();
      if(this.getClass().getResource(path) != null)
      {
        retval = path;
        break;
      }
    }
    
    return retval;
  }
  
  /**
   * The leading slash suits PortletContext resource paths and makes Class.getResource resolve from
   * the class path root rather than from this class's package.
   */
  private static final String BASE_PATH = "/";
  
  private Map<String,ResourceBundle> _cache;
  private String _bundleName;

  
}
