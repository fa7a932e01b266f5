/*
 * Declares the empty ValueMapManager class, which has no fields or methods.
 */
package com.sydabex.db;

public class ValueMapManager {}
