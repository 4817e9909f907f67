package com.veltetor;

/**
 * Marks classes whose member names are read by reflection (JSON beans): they keep their names.
 */
public interface INoProGuard {
}
