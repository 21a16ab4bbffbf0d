/*
 * Builds the Spring MVC application context with annotation-driven transactions. It provides a
 * data source looked up through JNDI, a Hibernate JPA entity manager factory over it, a JPA
 * transaction manager and a Hibernate session factory bridge on that factory, and registers the
 * controllers, filters and services as beans. The entity manager factory opens one connection at
 * startup to detect the SQL dialect. It also reads the schema mode from a servlet context init
 * parameter, so both the database and that parameter must be available when the context starts.
 */
package net.daltelio.server.vp.i8n;

import java.sql.Connection;
import java.sql.SQLException;

import javax.persistence.EntityManagerFactory;
import javax.servlet.ServletContext;
import javax.sql.DataSource;

import org.hibernate.dialect.Dialect;
import org.hibernate.ejb.HibernatePersistence;
import org.hibernate.service.jdbc.dialect.internal.StandardDialectResolver;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.lookup.JndiDataSourceLookup;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaSessionFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

@EnableWebMvc
@Configuration
@EnableTransactionManagement
public class AppConfig{

	/**
	 * Injected by the container and read only in emf, to get the schema mode the deployment
	 * declares.
	 */
	@Autowired
	private ServletContext servletContext;
	
	
	@Bean
	public DataSource dataSource() {
	    JndiDataSourceLookup dsLookup = new JndiDataSourceLookup();
	    // With resource-ref enabled, the lookup adds the java:comp/env/ prefix when the name has
	    // none, so the container's resource reference jdbc/database is resolved.
	    dsLookup.setResourceRef(true);
	    return dsLookup.getDataSource("jdbc/database");
	}
	
	@Bean
	public LocalContainerEntityManagerFactoryBean emf() throws SQLException{
	    LocalContainerEntityManagerFactoryBean entityManagerFactoryBean = new LocalContainerEntityManagerFactoryBean();
	    entityManagerFactoryBean.setPersistenceProviderClass(HibernatePersistence.class);
	    entityManagerFactoryBean.setPackagesToScan(new String[]{Tables.class.getPackage().getName()});
			// Inside a @Configuration class this call returns the container's single DataSource
			// bean, not a second lookup.
			DataSource ds = dataSource();
			entityManagerFactoryBean.setDataSource(ds);
			
			StandardDialectResolver resolver = new StandardDialectResolver();
			// Opening a connection here makes startup fail with SQLException if the database
			// cannot be reached; the connection only serves to read metadata for dialect detection
			// and is closed right after.
			Connection connection = ds.getConnection();
			Dialect dialect = 
					resolver.resolveDialect(connection.getMetaData());
			connection.close();
			
			String hbm2ddl = 
					servletContext.getInitParameter("hibernate.hbm2ddl.auto");
			// A missing init parameter stops context startup with this message.
			if ( hbm2ddl == null) 
				throw new NullPointerException("hibernate.hbm2ddl.auto is null, please set the Parameter 'hibernate.hbm2ddl.auto' in the context.xml!");
			
			// The detected dialect is passed by class name, so Hibernate uses the connected
			// database's dialect without a fixed setting.
			entityManagerFactoryBean.getJpaPropertyMap().put("hibernate.dialect", dialect.getClass().getCanonicalName());
			entityManagerFactoryBean.getJpaPropertyMap().put("hibernate.hbm2ddl.auto", hbm2ddl);
	    return entityManagerFactoryBean;
	}
	
	@Bean
	@Autowired
	public PlatformTransactionManager transactionManager(
			LocalContainerEntityManagerFactoryBean entityManagerFactory) {
	    // Wraps the EntityManagerFactory the factory bean produced, so @Transactional methods and
	    // @PersistenceContext entity managers share one transaction.
	    return new JpaTransactionManager(entityManagerFactory.getObject());
	}

	@Bean
	@Autowired
	public HibernateJpaSessionFactoryBean sessionFactory(EntityManagerFactory entityManagerFactory) {
		HibernateJpaSessionFactoryBean sessionFactoryBean = new HibernateJpaSessionFactoryBean();
		sessionFactoryBean.setEntityManagerFactory(entityManagerFactory);
		return sessionFactoryBean;
	}
	
	@Bean
	public LanguageController language(){
	  return new LanguageController();
	}
	
	@Bean
	public LanguageTranslationController languageTranslation(){
	  return new LanguageTranslationController();
	}
	
	@Bean
	public KeyController key(){
	  return new KeyController();
	}
	
	@Bean
	public KeyTranslationController keyTranslation(){
	  return new KeyTranslationController();
	}
	
	@Bean
	public ImageController image(){
	  return new ImageController();
	}
	
	@Bean
	public ImageTranslationController imageTranslation(){
	  return new ImageTranslationController();
	}
	
	@Bean
	public ImageKeyController imageKey(){
	  return new ImageKeyController();
	}
	
	@Bean
	public NamespaceController namespace(){
	  return new NamespaceController();
	}
	
	@Bean
	public SmallImageController smallImage(){
	  return new SmallImageController();
	}
	
	@Bean
	public PropertiesGenerator propertiesGenerator(){
		  return new PropertiesGenerator();
	}
	
	@Bean
	public KeyIDFilter keyIdFilter(){
		  return new KeyIDFilter();
	}
	
	@Bean
	public ImageGeneratorController imageGenerator(){
		  return new ImageGeneratorController();
	}
	
	@Bean
	public GeneratorService generatorService(){
		  return new GeneratorService();
	}
	
	@Bean
	public ImageTranslationFilter imageTranslationFilter(){
		  return new ImageTranslationFilter();
	}
	
	@Bean
	public ImagesMasker imagesMasker(){
		  return new ImagesMasker();
	}

	@Bean
	public NamespaceFilter namespaceFilter(){
		  return new NamespaceFilter();
	}
}
