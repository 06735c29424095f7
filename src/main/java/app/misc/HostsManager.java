package app.misc;

public final class HostsManager {
    public final String[] hosts;
    public int pointer;

    public HostsManager() {
        // Holds the ApiConfig.API_ENDPOINTS array itself, not a copy; pointer starts at zero. With
        // the API base setting, the one host is the configured server's, so no probe names the code's hosts.
        hosts = ApiConfig.INSTANCE.getBase() != null ? new String[] {ApiConfig.INSTANCE.getBase().host()} : ApiConfig.API_ENDPOINTS;
    }
}
