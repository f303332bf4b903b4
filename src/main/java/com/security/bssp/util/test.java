/*
 * Prints an empty line when constructed, and main creates one instance.
 */
package com.security.bssp.util;

public class test {
	public test()
	{
		try {
			System.out.println("");
		} catch (Exception e) {			
		}
	 }
	public static void main(String[] args)
	 {
	  new test();
	 }
}
