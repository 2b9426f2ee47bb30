/*
 * Declares a final class with no fields, methods or constructors.
 */
package com.torvato.novusapp;

public final class Bootstrap 
{
}
