/*
 * Declares an empty class with no fields or methods.
 */
package com.daldator.activity;

public class Money {
}
