/*
 * Concrete subclass of the framework StreamingService that adds no behaviour of its own.
 */
package com.soldanex.thewave;

import com.renvolia.framework.player.StreamingService;

public class BauerStreamingService extends StreamingService
{
}
