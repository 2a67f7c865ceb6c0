/*
 * Unchecked exception for theme failures; the theme managers throw it when a theme package cannot
 * be loaded, so callers need not declare it.
 */
package com.galnovio.ahome.theme;

public class ThemeException extends RuntimeException {

    private static final long serialVersionUID = 8927799351069367478L;

    public ThemeException() {
        super();
    }

    public ThemeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ThemeException(String detailMessage) {
        super(detailMessage);
    }

    public ThemeException(Throwable throwable) {
        super(throwable);
    }

}
