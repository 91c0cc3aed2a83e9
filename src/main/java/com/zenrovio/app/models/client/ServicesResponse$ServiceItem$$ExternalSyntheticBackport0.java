/*
 * An empty final class with no fields or methods; it carries no data and cannot be subclassed.
 */
package com.zenrovio.app.models.client;

public final class ServicesResponse$ServiceItem$$ExternalSyntheticBackport0 {}
