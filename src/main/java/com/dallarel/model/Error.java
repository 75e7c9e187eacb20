package com.dallarel.model;

/**
 * One error of a search answer. The app also puts its own codes here ("500", "600", "604", "700").
 */
public class Error {
    public String code;
    public String message;
}
