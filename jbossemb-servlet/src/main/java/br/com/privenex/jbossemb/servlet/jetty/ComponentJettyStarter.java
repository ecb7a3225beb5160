package br.com.privenex.jbossemb.servlet.jetty;

public class ComponentJettyStarter extends JBossEmbeddedJettyStarter {
	
	/**
	 * Override for custom port value
	 * 
	 * @return port value (default: 8080)
	 */
	protected int getPort() {
		return 8080;
	}
	
	/**
	 * Override for custom context path
	 * 
	 * @return context path value (default: src/main/webapp)
	 */
	protected String getPath() {
		return "src/main/webapp";
	}

	/**
	 * Override for custom context name
	 * 
	 * @return context value (default: /test)
	 */
	protected String getContext() {
		return "/test";
	}
	
	/**
	 * Order matters: JBoss boots before Jetty so the web app can use its services, init() must
	 * precede the add calls, and waitFor() blocks until Jetty stops.
	 */
	public void start() {
		startJBossEmbedded();
		init();
		addConnector( getPort() );
		addWepAppContext( getPath(), getContext() );
		startJetty();
		
		waitFor();
	}
	
}
