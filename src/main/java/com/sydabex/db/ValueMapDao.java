/*
 * Declares the empty ValueMapDao class, which has no fields or methods.
 */
package com.sydabex.db;

public class ValueMapDao {}
