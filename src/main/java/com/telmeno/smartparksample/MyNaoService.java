package com.telmeno.smartparksample;

import com.telmeno.naosdk.managers.NaoServiceManager;

/*
 * This is class defines the NaoService
 *
 * It has a default implementation, so it doesn't require additonal code, however it can be extended to customize the service
 */
public class MyNaoService extends NaoServiceManager
{

}
