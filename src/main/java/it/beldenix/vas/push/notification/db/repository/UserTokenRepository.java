/*
 * Spring Data MongoDB repository for UserToken with String ids; the two finder queries are derived
 * from their method names at runtime.
 */
package it.beldenix.vas.push.notification.db.repository;

import it.beldenix.vas.push.notification.db.collection.UserToken;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface UserTokenRepository extends MongoRepository<UserToken, String>{

	UserToken findByUsername(String username);
	
	UserToken findByTokenFCM(String tokenFCM);
	
}
