{
 "BlackList": [
  {
   "wid": "W20240420007",
   "date": "2024-04-20 21:15",
   "location": "台北市大安區復興南路一段200號",
   "custid": "C7781",
   "blackset": "1"
  }
 ]
}
