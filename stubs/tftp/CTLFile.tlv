Trust list stand-in: certificate trust list (CTL) of the call manager.
