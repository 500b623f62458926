{"Svc":1,"Api_ret":1,"Msg":"OK","Status":"0",
 "Data":[{"PpeComid":"C001","ComName":"好行科技","PpeId":"S1001","Nego":"N","Task":"N","RideTime":"Y","NoRideTimeMsg":"非簽單可用時段","TaskList":[]}]}
