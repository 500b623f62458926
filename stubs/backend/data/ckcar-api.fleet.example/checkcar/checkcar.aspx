<html><body><h1>驗車</h1></body></html>
