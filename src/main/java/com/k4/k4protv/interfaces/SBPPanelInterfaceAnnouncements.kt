package com.k4.k4protv.interfaces

import com.k4.k4protv.callback.GetAnnouncementsSBPPanelCallback

/** What the announcements panel answered. */
interface SBPPanelInterfaceAnnouncements {
    /**
     * The argument is nullable, so an implementation must cope with an answer that has no body.
     */
    fun getAnnouncementsFirebase(response: GetAnnouncementsSBPPanelCallback?)
}
