// Stand-in for the Facebook SDK's FacebookException (not served here), as FacebookCallback names it.
package com.facebook;

public class FacebookException extends RuntimeException {
}
