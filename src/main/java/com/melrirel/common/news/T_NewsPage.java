/*
 * Empty class with no fields or methods.
 */
package com.melrirel.common.news;

public class T_NewsPage {
}
