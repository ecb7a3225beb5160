/*
 * Writes one Java library module entry for application.xml; a module named b.jar appends
 * <module><java>b.jar</java></module> and a newline to the builder.
 */
package br.com.privenex.jbossemb.ear;

import java.io.Serializable;

public class EARJavaJarDescriptor implements EARChildDescriptor, Serializable {

	private static final long serialVersionUID = 7209767155978410451L;

	private final String name;

	public EARJavaJarDescriptor(String name) {
		this.name = name;
	}

	public void desc(StringBuilder sb) {
		sb.append("<module><java>")
			.append(name)
			.append("</java></module>\n");
	}

}
