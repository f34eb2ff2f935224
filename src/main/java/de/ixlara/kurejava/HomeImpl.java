package de.ixlara.kurejava;

import java.util.Collection;

/**
 * Requires the kurejava library.
 */
class HomeImpl implements Home {
    /**
     * Lazily created single instance, shared by every caller of getHome.
     */
    private static Home home = null;

    /**
     * When the collector finalizes the home, all rel managers are deleted and the native library
     * is quit via Context.quit.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        Context.quit();
    }

    /**
     * Initializes the native relManager, creates an {@code RelManager} and puts
     * this interface into the relManagers map.
     */
    public RelManager createRelManager(String name) throws
            NotInitializedException,
            RelManagerException {
        // Fails with RelManagerException if the name is already registered or the native library
        // returns no handle.
        return KurejavaOO.initRelManager(name);
    }

    public static Home getHome() {
        if (HomeImpl.home == null) {
            HomeImpl.home = new HomeImpl();
        }

        return HomeImpl.home;
    }

    /**
     * @return a collection of all relManagers.
     * @throws de.ixlara.kurejava.NotInitializedException if native library is not initialized
     */
    public Collection getAllRelManagers() throws NotInitializedException {
        return KurejavaOO.getAllRelManagers();
    }

    /**
     * @param name of the relManager.
     * @return {@code RelManager} with the name.
     * @throws de.ixlara.kurejava.RelManagerException if the relManager with the name
     *                 does not exits.
     * @throws de.ixlara.kurejava.NotInitializedException
     */
    public RelManager getRelManager(String name) throws
            RelManagerException,
            NotInitializedException {
        return KurejavaOO.getRelManager(name);
    }

    /**
     * Quits all native relManager an clears the relManagers map.
     *
     * @throws de.ixlara.kurejava.NotInitializedException if it is not initialized
     */
    public void deleteAllRelManager() throws NotInitializedException {
        Collection coll = getAllRelManagers();
        // Copied to an array first, because each delete removes its entry from the registry map.
        // Iterating the live values view while removing would throw
        // ConcurrentModificationException.
        RelManagerImpl[] relManagers = (RelManagerImpl[]) coll.toArray(new RelManagerImpl[0]);
        for (int i = 0; i < relManagers.length; i++) {
            relManagers[i].delete();
        }
    }

    /**
     * Quits the native relManager an removes it from the relManagers map.
     *
     * @throws de.ixlara.kurejava.RelManagerException if the relManager cannot be deleted
     */
    public void deleteRelManager(RelManager relManager) throws RelManagerException {
        ((RelManagerImpl) relManager).delete();
    }

    /**
     * Quits the native relManager an removes it from the relManagers map.
     *
     * @param name of the relManager
     * @throws de.ixlara.kurejava.RelManagerException if the relManager cannot be deleted
     */
    public void deleteRelManager(String name) throws
            RelManagerException,
            NotInitializedException {
        // Throws RelManagerException before anything is deleted if the name is not registered.
        RelManagerImpl relManager = (RelManagerImpl) getRelManager(name);
        relManager.delete();
    }
}
