/*
 * Lets each EAR module type append its own application.xml entry to a shared builder.
 */
package br.com.privenex.jbossemb.ear;

public interface EARChildDescriptor {

	void desc(StringBuilder sb);

}
