/*
 * Starts the Spring Boot application; @EnableAsync lets @Async methods, such as the push sender,
 * run on an executor thread instead of the caller's.
 */
package it.beldenix.vas.push.notification;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;

@EnableAsync
@SpringBootApplication
public class Application {

	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}

}
