// Stand-in for the data types framework's list type: a value that holds several values (no prompt of this portal has one).
package com.ralnoro.datatypes;

public abstract class CollectionType implements DataTypeInterface {
}
