package com.ixbebex.cardiojournal

import android.app.Application

class CardioJournalApplication : Application()
