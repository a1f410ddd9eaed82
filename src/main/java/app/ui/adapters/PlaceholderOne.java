/*
 * Empty public class with no fields, constructors or methods.
 */
package app.ui.adapters;

public class PlaceholderOne { }
