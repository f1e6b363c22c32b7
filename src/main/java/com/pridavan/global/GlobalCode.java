/*
 * Declares an empty public class with no fields or methods.
 */
package com.pridavan.global;

public class GlobalCode {

}
