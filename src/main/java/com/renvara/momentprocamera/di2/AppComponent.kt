/*
 * Marker interface: the app component exposes only the application initialization contract.
 */
package com.renvara.momentprocamera.di2

interface AppComponent : AppInitializer
