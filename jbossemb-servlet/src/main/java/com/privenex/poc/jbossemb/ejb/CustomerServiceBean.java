package com.privenex.poc.jbossemb.ejb;

import javax.ejb.Stateless;

/**
 * The session bean that JBossEmbeddedServletContextListener deploys in jbossemb.ear.
 */
@Stateless
public class CustomerServiceBean {

}
