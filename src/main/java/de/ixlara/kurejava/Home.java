package de.ixlara.kurejava;

import java.util.Collection;

/**
 * Public facade over the wrapper's rel manager registry. Instances come from Context.getHome.
 */
public interface Home {
    /**
     * Names are unique. Reusing a registered name throws RelManagerException, as does a failed
     * native allocation.
     */
    public RelManager createRelManager(String name) throws
            NotInitializedException,
            RelManagerException;

    /**
     * @return a collection of all relManagers.
     * @throws de.ixlara.kurejava.NotInitializedException if native library is not initialized
     */
    public Collection getAllRelManagers() throws NotInitializedException;

    /**
     *
     * @param name of the relManager.
     * @return {@code RelManager} with the name.
     * @throws de.ixlara.kurejava.RelManagerException if the relManager with the name
     *                 does not exits.
     * @throws de.ixlara.kurejava.NotInitializedException
     */
    public RelManager getRelManager(String name) throws
            RelManagerException,
            NotInitializedException;

    /**
     * Quits the native relManager an removes it from the relManagers map.
     *
     * @throws de.ixlara.kurejava.RelManagerException if the relManager cannot be deleted
     */
    public void deleteRelManager(RelManager relManager) throws RelManagerException;

    /**
     * Quits the native relManager an removes it from the relManagers map.
     *
     * @param name of the relManager
     * @throws de.ixlara.kurejava.RelManagerException if the relManager cannot be deleted
     */
    public void deleteRelManager(String name) throws
            RelManagerException,
            NotInitializedException;

    /**
     * Quits all native relManager an clears the relManagers map.
     *
     * @throws de.ixlara.kurejava.NotInitializedException if it is not initialized
     */
    public void deleteAllRelManager() throws NotInitializedException;
}
