/*
 * Declares an empty public final class with no members.
 */
package jp.co.fenvelin.android.diabetesnote;

public final class UnusedHolder 
{
}
