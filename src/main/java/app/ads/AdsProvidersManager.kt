package app.ads

/** The name the download dialog injects: the chooser of the ad network (AdsController's providers manager). */
typealias AdsProvidersManager = ProviderChooser
