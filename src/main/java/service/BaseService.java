package service;

/**
 * Marker of the classes the build registers as services (META-INF/services).
 */
public interface BaseService {
}
