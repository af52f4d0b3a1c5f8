/*
 * Concrete subclass of the framework OnDemandService that adds no behaviour of its own.
 */
package com.soldanex.thewave;

import com.renvolia.framework.player.OnDemandService;

public class BauerOnDemandService extends OnDemandService
{
}
