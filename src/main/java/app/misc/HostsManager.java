package app.misc;

public final class HostsManager {
    public final String[] hosts;
    public int pointer;

    public HostsManager() {
        // Holds the ApiConfig.API_ENDPOINTS array itself, not a copy; pointer starts at zero.
        hosts = ApiConfig.API_ENDPOINTS;
    }
}
