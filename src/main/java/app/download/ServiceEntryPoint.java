package app.download;

import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * DownloadManager's injector. Hilt_DownloadManager casts its service component to this type and
 * injects the service's fields.
 */
@InstallIn(ServiceComponent.class)
@GeneratedEntryPoint
@OriginatingElement(topLevelClass = DownloadManager.class)
public interface ServiceEntryPoint {
  void inject(DownloadManager service);
}
