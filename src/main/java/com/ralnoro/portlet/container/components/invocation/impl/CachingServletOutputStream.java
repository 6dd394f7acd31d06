package com.ralnoro.portlet.container.components.invocation.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * Servlet output stream that caches everything written to it in a
 * ByteArrayOutputStream for later delivery.
 */
public class CachingServletOutputStream extends ServletOutputStream {
    private ByteArrayOutputStream _contents; 

    public CachingServletOutputStream(ByteArrayOutputStream contents) {
       _contents = contents; 
    }
    
    public void write(int b) throws IOException
    {
        _contents.write(b);
    }
}
