/*
 * Records which kind of source PlayerController holds. It is NONE until setDataSource succeeds.
 */
package com.mivorio.dev220552.app305530;

public enum DataSourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI;
}
