// Stand-in for the data types framework's date range type: a start and end date (no prompt of this portal has one).
package com.ralnoro.datatypes;

public abstract class DateRangeType implements DataTypeInterface {
}
