package org.pribedor.services.text;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.embedded.ServletRegistrationBean;
import org.springframework.boot.context.web.SpringBootServletInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * App launcher class.
 */
@SpringBootApplication
@EnableJpaRepositories
public class TextServiceApplication extends SpringBootServletInitializer {

    /**
     * Going through configure means the standalone launch and a container deployment share one
     * source setup.
     */
    public static void main(String[] args) {
        new TextServiceApplication().configure(new SpringApplicationBuilder(TextServiceApplication.class)).run(args);
    }

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return application.sources(TextServiceApplication.class);
    }

    @Bean
    public DispatcherServlet dispatcherServlet() {
        return new DispatcherServlet();
    }

    @Bean
    public ServletRegistrationBean dispatcherServletRegistration() {
        // Inside this configuration class, the call to dispatcherServlet() returns the bean
        // instance. Spring MVC then handles only requests under the /static/ prefix.
        ServletRegistrationBean registration = new ServletRegistrationBean(dispatcherServlet(), "/static/*");
        registration.setName("dispatcherServletRegistration");
        return registration;
    }

}
