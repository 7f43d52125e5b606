/*
 * Declares an empty public class with no fields or methods.
 */
package com.daldator.activity;

public class MyMoneyCZ3 {
}
