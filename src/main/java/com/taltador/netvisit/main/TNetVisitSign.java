/*
 * Supplies a fixed author string through a static getter.
 */
package com.taltador.netvisit.main;

public class TNetVisitSign {
	public static String getAuthor()
	{
		return "example-author";
	}
}
