package org.pribedor.services.text.service;

/**
 * Registers text-module instances for a PSM by URL and IP. Access checks compare a client IP with
 * the IPs stored at creation.
 */
public interface InstanceMgmtService {

	/**
	 * Creates an instance repository for the text module for a PSM with all necessary information
	 *
	 * @param   psm the URL of the PSM
	 * @param   psmip the IP of the PSM to access the text module of the PSM
	 * @return  the ID of the created repository or 0 if the creation failed
	 */
	Long createInstance(String psm, String psmip);

	/**
	 * Deletes an instance
	 *
	 * @param   instance the id of PSM whose text module should be removed
	 * @return  a boolean to indicate if the deletion was successful
	 */
	Boolean deleteInstance(Long instance);

	/**
	 * Checks if a remoteAddr is associated with an instance
	 *
	 * @param   ip the IP of the client
	 * @return  a boolean to indicate the clients access rights
	 */
	Boolean checkAccess(String ip, Long instance);
}
