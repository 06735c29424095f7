/*
 * Shows the ad held by the manager's appOpenWrapper on the given activity.
 */
package com.zenvivex.mirelia.infrastructure.ads

import androidx.appcompat.app.AppCompatActivity

internal class ShowRewardedAdJob(private val manager: AdsManager, private val activity: AppCompatActivity)
{
    suspend operator fun invoke()
    {
        manager.appOpenWrapper.show(activity)
    }
}
