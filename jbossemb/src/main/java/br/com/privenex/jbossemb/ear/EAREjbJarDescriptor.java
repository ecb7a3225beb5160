/*
 * Writes one EJB module entry for application.xml; a module named a.jar appends
 * <module><ejb>a.jar</ejb></module> and a newline to the builder.
 */
package br.com.privenex.jbossemb.ear;

import java.io.Serializable;

public class EAREjbJarDescriptor implements EARChildDescriptor, Serializable {

	private static final long serialVersionUID = 7209767155978410451L;

	private final String name;

	public EAREjbJarDescriptor(String name) {
		this.name = name;
	}

	public void desc(StringBuilder sb) {
		sb.append("<module><ejb>")
			.append(name)
			.append("</ejb></module>\n");
	}

}
