// Stand-in for the metadata server's Root: the base of every repository object.
package com.ralnoro.metadata.remote;

public class Root {
}
